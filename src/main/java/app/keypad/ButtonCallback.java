/*
 * Listener told when a RepeatingImageView button is pressed and when it is released.
 */
package app.keypad;

public interface ButtonCallback {
	void onButtonPressed(RepeatingImageView btn);

	void onButtonReleased(RepeatingImageView btn);
}
