// Stand-in for a FileDownloader-internal runnable step, as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

public interface TransferTask {
    void handleStep();
}
