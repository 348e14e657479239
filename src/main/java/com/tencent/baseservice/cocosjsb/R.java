package com.tencent.baseservice.cocosjsb;

public final class R {
    private R(){

    }

    public static final class string{
        public static final int done = 2131296258;
        public static final int go = 2131296259;
        public static final int next = 2131296260;
        public static final int search = 2131296262;
        public static final int send = 2131296263;

        private string(){

        }
    }
}
