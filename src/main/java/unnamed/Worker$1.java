/*
 * A Runnable that calls doWork on the worker field, which must be set before run is called.
 */
package unnamed;

class Worker$1 implements Runnable {
    Worker worker;

    @Override
    public void run() {
        worker.doWork();
    }

}
