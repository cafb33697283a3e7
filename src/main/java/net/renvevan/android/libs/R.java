package net.renvevan.android.libs;

final public class R {
  final static public class string {
    static public final int  libs_null      = 0x7f040000;
    static public final int  libs_dialog_about_ver = libs_null + 1;
  }
}
