// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import android.app.Activity;
public class Places extends Activity {}
