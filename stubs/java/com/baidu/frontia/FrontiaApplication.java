// Stand-in for the Baidu Frontia cloud SDK's initializer (nothing leaves the machine).
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
