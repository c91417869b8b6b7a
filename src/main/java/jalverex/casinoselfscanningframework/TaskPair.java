/*
 * The constructor accepts a ResourceDownloadTask and an HttpPostTask but stores neither.
 */
package jalverex.casinoselfscanningframework;

public final class TaskPair
{
    public TaskPair(ResourceDownloadTask resTask, HttpPostTask postTask)
    {
    }
}
