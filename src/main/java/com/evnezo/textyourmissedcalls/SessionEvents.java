// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
public class SessionEvents {
	public static void addAuthListener(AuthListener l) {}
	public static void addLogoutListener(LogoutListener l) {}
	public interface AuthListener { void onAuthSucceed(); void onAuthFail(String error); }
	public interface LogoutListener { void onLogoutBegin(); void onLogoutFinish(); }
}
