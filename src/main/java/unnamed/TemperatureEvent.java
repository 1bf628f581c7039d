package unnamed;

public class TemperatureEvent {
    public int batteryTemp;
    public int cpuTemp;

    public TemperatureEvent(int batteryTemp) {
        this.batteryTemp = batteryTemp;
    }

    public void setCpuTemp(int cpuTemp) {
        this.cpuTemp = cpuTemp;
    }
}
