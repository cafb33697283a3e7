package net.renvevan.android.libs.props;

/**
 * 文字列リソースクラスです。<br>
 * 他ライブラリと同じ ID を共用しますので、ご注意ください。
 *
 */
public final class R {

	/** 文字列リソース用リソースID */
	public final static class string {

		/** 文字列：NULL */
		public static final int libs_null					= 2131034112;
		/** 文字列：バージョン情報ダイアログ用のライブラリバージョン */
		public static final int libs_dialog_about_ver		= 2131034113;

	}

}
