package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the download management list (0 downloading, 1 downloaded) with its tasks.
 */
public class ManageSection implements Countable {
    private final CharSequence title;
    private int                type;
    private final List         tasks = new ArrayList();

    public ManageSection(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }

    public void addTask(DownloadTask task) {
        tasks.add(task);
    }

    public void resetTasks() {
        tasks.clear();
    }

    public int getCount() {
        return tasks.size();
    }

    public int count() {
        return tasks.size();
    }

    public DownloadTask getTask(int position) {
        return (DownloadTask) tasks.get(position);
    }

    public List getTasks() {
        return tasks;
    }
}
