package unnamed;

import de.greenrobot.event.EventBus;

/** A second name for EventBus: getDefault() is the one bus of the app. */
public class aiu extends EventBus {
}
