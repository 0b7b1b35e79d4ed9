/*
 * Listener that, once device ids are ready, unregisters itself from DeviceIdsManager and asks the
 * held SdkInitializer to run checkAndInit.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.common.DeviceIdsManager;

public class DeviceIdsCallback implements DeviceIdsManager.OnGetIdsFinishedListener {
   public final SdkInitializer outer;

   public DeviceIdsCallback(SdkInitializer outer_) {
      this.outer = outer_;
   }

   @Override
   public void onGetIdsFinished() {
      DeviceIdsManager.removeListener(this);
      outer.checkAndInit();
   }
}
