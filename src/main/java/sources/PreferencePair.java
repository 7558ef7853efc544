/*
 * Interface exposing two PlatformDate values, first and second, through getters.
 */
package sources;

import ru.dalretra.mobile.platform.PlatformDate;

public interface PreferencePair {
	PlatformDate getFirst();
	PlatformDate getSecond();
}
