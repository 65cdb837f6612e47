/**
 * Display switches, changed in the Display menu.
 */
public class DisplaySettings {
	static boolean showAnimation = true;
	static boolean interestingOnly = false;
	static boolean playSound = true;
}
