package com.dorrezo.space.web;

/**
 * States stored in BaseWebController.mStatus as its host pauses, resumes or destroys it.
 */
public enum ControllerStatus {
    INVISIBLE,
    RESUME,
    PAUSE,
    PAGER_ERROR,
    DESTROY
}
