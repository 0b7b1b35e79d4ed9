package com.dorrezo.space.code;

public interface TrackedAppList {
}
