/*
 * Pairs a fixed event code with a text slot that stays null unless it is set after construction.
 */
package app.listdialog;

/**
 * An event posted on the EventBus for the browser screen: 33221 carries scanned text in text,
 * 332341 says a custom (full-screen) view was shown.
 */
public final class MessageEvent {

    public final int code;

    public String text;

    public MessageEvent(int code) {
        this.code = code;
    }
}
