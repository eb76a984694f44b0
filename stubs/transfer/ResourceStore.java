// Stand-in for FileDownloader's internal service proxy start call (FileDownloadServiceProxy.start), as merged into DispatchTask: compile-level, only the members this app touches.
package transfer;

public interface ResourceStore {
    boolean start(String url, String path, boolean pathAsDirectory, int priority);
}
