package unnamed;

import de.greenrobot.event.EventBus;

/** A third name for EventBus: getDefault() is the one bus of the app. */
public class EventDispatcher extends EventBus {
}
