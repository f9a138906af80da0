package com.ralnovio.lily.resources;

public final class R {

    public static final class xml {
        public static final int provider_paths = 2131492864;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;

        private string() {
        }
    }

    private R() {
    }
}
