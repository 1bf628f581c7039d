/*
 * Record for one running process: id, name, package, memory, CPU value, CPU times, and system,
 * whitelist and killed flags. toString prints the package and CPU on two lines.
 */
package unnamed;

public final class ProcessInfo {
	/**
	 * Fields with no modifier are package-private, so other classes in this package can read and
	 * write them directly without the setters. process_id starts at -1 rather than 0.
	 */
	int process_id = -1;
	String process_Name = "";
	String process_PackgeName = "";
	long process_Mem = 0;
	float process_Cpu = 0;
	boolean isSystemProcess = false;
	boolean isWhiteProcess = false;// 白名单

	/**
	 * These two are public and also have setters, so they can change through either path.
	 */
	public long totalCpuTime = 0;
	public long appCpuTime = 0;
	/**
	 * killed has no accessor here and is reachable only by direct field access within the package.
	 */
	boolean killed = false;

	public boolean getIsSystemProcess() {
		return isSystemProcess;
	}

	public boolean getIsWhiteProcess() {
		return isWhiteProcess;
	}

	public float getProcess_Cpu() {
		return process_Cpu;
	}

	public long getProcess_Mem() {
		return process_Mem;
	}

	public String getProcess_Name() {
		return process_Name;
	}

	public String getProcess_PackgeName() {
		return process_PackgeName;
	}

	public int getProcess_id() {
		return process_id;
	}

	public void setAppCpuTime(long appCpuTime) {
		this.appCpuTime = appCpuTime;
	}

	public void setIsSystemProcess(boolean isSystemProcess) {
		this.isSystemProcess = isSystemProcess;
	}

	public void setIsWhiteProcess(boolean isWhiteProcess) {
		this.isWhiteProcess = isWhiteProcess;
	}


	public void setProcess_Cpu(float process_Cpu) {
		this.process_Cpu = process_Cpu;
	}

	public void setProcess_Mem(long process_Mem) {
		this.process_Mem = process_Mem;
	}

	public void setProcess_Name(String process_Name) {
		this.process_Name = process_Name;
	}

	public void setProcess_PackgeName(String process_PackgeName) {
		this.process_PackgeName = process_PackgeName;
	}

	public void setProcess_id(int process_id) {
		this.process_id = process_id;
	}

	public void setTotalCpuTime(long totalCpuTime) {
		this.totalCpuTime = totalCpuTime;
	}

	@Override
	public String toString() {
		return "packagename:" + process_PackgeName + "\nCpu:" + process_Cpu;
	}
}
