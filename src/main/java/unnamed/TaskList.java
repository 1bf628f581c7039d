/*
 * Carries either a pid with a type, or a copied list with a type. The list constructor copies into
 * taskList for type 1 and into stringTaskList for type 3. Any other type leaves both lists null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TaskList {
    private String packageName="";
    private boolean clip = false;
    private int pid = 0;
    List<AppInfo4> taskList;
    List<String> stringTaskList;
    int type=0;

    public String getPackagename() {
        return packageName;
    }
    public List<AppInfo4> getTasklist() {
        return taskList;
    }

    public int getType() {
        return type;
    }

    public int getpid() {
        return pid;
    }

    public List<String> getsTasklist() {
        return stringTaskList;
    }

    public boolean isClip() {
        return clip;
    }

    /**
     * Leaves both lists null and packageName empty.
     */
    public TaskList(int pid,int type){
        this.pid = pid;
        this.type =type;
    }
    /**
     * Takes a raw List, so elements are not type-checked on copy, and a null list throws
     * NullPointerException for types 1 and 3.
     */
    public TaskList(List list,int type){
        switch (type){
            case 1:
                taskList = new ArrayList<AppInfo4>(list);
                break;
            case 3:
                stringTaskList = new ArrayList<String >(list);
                break;
            default:
                break;
        }
        this.type = type;
    }

}
