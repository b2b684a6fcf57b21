package br.com.pellelio.api;

public final class R {
    public static final class raw {
        public static final int idt_unimagcfg_default = 0x7f060000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f0d0000;
    }

}
