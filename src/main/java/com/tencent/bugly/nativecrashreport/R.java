package com.tencent.bugly.nativecrashreport;

public final class R
{
    private R() {
        super();
    }

    public static final class string
    {
        public static final int app_name = 0x7F0B0046;
        
        private string() {
            super();
        }
    }
}
