package app.listdialog;

/**
 * The shared-preferences helper AppUtils holds; nothing calls a member of it.
 */
public final class SharedHelper {
}
