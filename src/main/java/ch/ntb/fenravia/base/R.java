package ch.ntb.fenravia.base;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000c;
        public static final int AppTheme=0x7f0b00b5;
    }
    
    public static final class string {
    	
    	public static final int app_name=0x7f0900c8;
    }
    
    public static final class drawable {
        public static final int ic_launcher=0x7f02008a;
    }
}
