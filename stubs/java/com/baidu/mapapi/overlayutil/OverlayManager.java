// Stand-in for the Baidu map demo's overlay helper (used only as a field type).
package com.baidu.mapapi.overlayutil;

public abstract class OverlayManager {
}
