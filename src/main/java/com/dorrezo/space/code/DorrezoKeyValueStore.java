package com.dorrezo.space.code;

public class DorrezoKeyValueStore extends KeyValueStore {

    public final static int version = 0;

    @Override
    public String getTableName() {
        return "dorrezo";
    }

    public final static class InstanceHolder {
        public static final DorrezoKeyValueStore instance;

        static {
            instance = new DorrezoKeyValueStore();
        }
    }

    public DorrezoKeyValueStore() {
        super("dorrezo");
    }
}
