package app.keypad;

/** Receives keypad input events. */
public interface InputListener {
    void input(int count);

    default void input(int position, int timestamp) {}
}
