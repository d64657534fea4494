// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
public class Cell { public int getDayOfMonth() { return 0; } }
