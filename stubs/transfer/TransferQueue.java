// Stand-in for a library-internal keyed task queue, as merged into PermissionTask kind 12: compile-level, only the members this app touches.
package transfer;

import java.util.LinkedList;

import kotlinx.coroutines.scheduling.h_2;

public abstract class TransferQueue {
    public Object queues;

    public static void offerTask(LinkedList tasks, h_2 task) {
        tasks.offer(task);
    }
}
