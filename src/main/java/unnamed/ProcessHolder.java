/*
 * Wraps one AppInfo4 process entry fixed at construction.
 */
package unnamed;

public class ProcessHolder {

    private AppInfo4 process;

    public ProcessHolder(AppInfo4 process){
        this.process = process;
    }

    public AppInfo4 getProcess(){
        return process;
    }
}
