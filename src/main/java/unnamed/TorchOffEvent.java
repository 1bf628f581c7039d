package unnamed;

public class TorchOffEvent {
}
