/*
 * Shows a reward to the user in one of two ways, chosen by DeviceUtils.isAndroidQ(): a
 * high-priority system notification, or a custom toast inflated from a layout. Both paths load the
 * partner icon from iconUrl through BitmapDecoder, crop it to a circle, and show the amount and
 * currency. Errors in either path are caught and logged, not thrown. The toast is handed to
 * showToast, which posts its display to the UI thread.
 */
package com.dorrezo.space.code;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dorrezo.space.common.util.DeviceUtils;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.Locale;

public class RewardNotifier {

	/**
	 * 显示积分奖励通知
	 * @param context  上下文
	 * @param iconUrl  图标URL
	 * @param amount   奖励数量
	 * @param currency 奖励货币
	 * @param content  通知内容
	 */
	public static void showRewardNotification(Context context, String iconUrl, long amount, String currency, String content) {
		if (DeviceUtils.isAndroidQ()) {
			try {
				// 如果是Android 8.0以上，创建通知渠道
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// This channel ID must match the one given to the builder below, or on Android
					// 8.0 and later the notification would not be shown; creating a channel that
					// already exists does not fail, so this can run on every call.
					NotificationChannel channel = new NotificationChannel("playtime_default", "Playtime", NotificationManager.IMPORTANCE_HIGH);
					channel.setDescription("Notifications from " + "Playtime");
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(channel);
				}

				// 创建NotificationCompat.Builder对象
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "playtime_default");

				// 设置通知的内容
				if (content != null) {  // 如果通知内容不为空
					builder.setContentText(content);  // 设置内容文本
					builder.setTicker(content);  // 设置滚动通知文本
				}

				// 设置通知的标题
				builder.setContentTitle("+ " + amount + " " + currency);

				// 设置小图标
				builder.setSmallIcon(R.drawable.dorrezo_icon_notifitation);

				// 加载大图标
				Bitmap notificationIconBitmap = BitmapDecoder.loadBitmap(context, iconUrl);

				if (notificationIconBitmap != null) {
					// 转换为圆形图标
					RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), notificationIconBitmap);
					roundDrawable.setCircular(true);  // 设置为圆形
					// The circular drawable is drawn back into a Bitmap so it can be passed to
					// setLargeIcon.
					Bitmap bitmap = BitmapDecoder.drawableToBitmap(roundDrawable);
					// 设置大图标
					builder.setLargeIcon(bitmap);
				}

				// 设置优先级
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				builder.setTimeoutAfter(5000L);  // 设置通知超时（5秒）
				builder.setOngoing(false);  // 设置通知为一次性通知
				builder.setAutoCancel(true);  // 设置通知自动取消

				// 创建NotificationManagerCompat对象并发送通知
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				// Tag and ID are fixed, so a new reward replaces any earlier reward notification
				// still showing rather than stacking beside it.
				notificationManagerCompat.notify("tag", 84751, builder.build());  // 发送通知
			} catch (Exception e) {
				ErrorLogger.logError(e, new StringBuilder().append("\u02c8").append(" showNotification error: "));
			}
		} else {
			// Toast path: the partner icon and the host app's own icon go beside the amount, which
			// is formatted as "+%d" in the default locale, so 50 becomes +50.
			try {
				// 小图标，app本身的ic_launch
				Bitmap publisherIconBitmap = null;
				// 展示奖励的app的图标
				Bitmap partnerIconBitmap = BitmapDecoder.loadBitmap(context, iconUrl);
				// A missing package only drops the publisher icon; the toast is still built and
				// shown.
				try {
					// 获取发布游戏的app的图标
					publisherIconBitmap = BitmapDecoder.drawableToBitmap(context.getApplicationContext().getPackageManager().getApplicationIcon(context.getPackageName()));
				} catch (PackageManager.NameNotFoundException e) {
					DevLog.logW("\u02bb\u02bc\u02bd\u02bf" + " getAppBitmap PackageManager.NameNotFoundException: " + e.getMessage());
				}

				// 奖励通知：Toast
				View layout = LayoutInflater.from(context).inflate(R.layout.dorrezo_reward_toast, null);
				// 获取右侧布局
				View rightLayout = layout.findViewById(R.id.dorrezo_reward_right_layout);
				if (partnerIconBitmap != null) {
					// 圆角化展示图标
					RoundedBitmapDrawable partnerIcon = RoundedBitmapDrawableFactory.create(context.getResources(), partnerIconBitmap);
					partnerIcon.setCircular(true);// 设置成圆形
					// 获取Toast中要显示图标的ImageView : 发送奖励的应用的图标
					ImageView rewardIcon = layout.findViewById(R.id.dorrezo_partner_icon_view);
					// 设置图标
					rewardIcon.setImageDrawable(partnerIcon);
				} else {
					// 如果奖励应用的图标为空则不显示右侧布局
					rightLayout.setVisibility(View.GONE);
				}

				// Without a publisher icon this ImageView keeps its layout default.
				if (publisherIconBitmap != null) {
					// 圆角化发布的app的图标
					RoundedBitmapDrawable partnerIcon = RoundedBitmapDrawableFactory.create(context.getResources(), publisherIconBitmap);
					partnerIcon.setCircular(true);// 设置圆形
					// 获取要展示应用图标的ImageView
					ImageView appIcon = layout.findViewById(R.id.dorrezo_publisher_icon_view);
					// 设置圆角图标
					appIcon.setImageDrawable(partnerIcon);
				}

				// 获取奖励的数量组件
				TextView amountView = layout.findViewById(R.id.dorrezo_reward_amount_view);
				// 设置奖励的数量
				amountView.setText(String.format(Locale.getDefault(), "+%d", amount));
				// 获取奖励的货币
				TextView currencyView = layout.findViewById(R.id.dorrezo_currency_view);
				// 设置奖励的货币的名称
				currencyView.setText(currency);

				// 如果通知内容不为空
				if (!TextUtils.isEmpty(content)) {
					// 获取显示奖励内容的View
					TextView contentView = layout.findViewById(R.id.dorrezo_reward_content);
					// 设置奖励内容可见
					contentView.setVisibility(View.VISIBLE);
					// 设置内容
					contentView.setText(content);
				}

				// 展示提示
				showToast(context, layout, Gravity.TOP | Gravity.FILL_HORIZONTAL);
			} catch (Exception e) {
				// Any failure while building the toast view is logged and nothing is shown.
				DevLog.logW("\u02c8 showToast failed: " + e);
			}
		}
	}

	/**
	 * 显示Toast消息
	 * @param context 上下文
	 * @param view    Toast显示的视图
	 * @param gravity Toast显示的位置
	 */
	public static void showToast(final Context context, final View view, final int gravity) {
		// Posting to the UI thread lets callers on any thread use this, since a Toast must be
		// created and shown on a thread with a Looper.
		ThreadUtils.runOnUiThread(() -> {
			try {
				// Any exception while creating or showing the toast is swallowed, so the caller
				// gets no signal.
				Toast toast = new Toast(context.getApplicationContext());
				toast.setView(view);
				// Zero offsets; with the TOP | FILL_HORIZONTAL passed above, the toast spans the
				// top of the screen.
				toast.setGravity(gravity, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			} catch (Exception ignored) {
			}
		});
	}
}
