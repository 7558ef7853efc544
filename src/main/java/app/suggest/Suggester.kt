/*
 * Keeps a repository, a platform feature and a reference date for making suggestions; the date
 * defaults to a newly constructed PlatformDate.
 */
package app.suggest

import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.PlatformFeature

class Suggester(
        private val repository: Repository,
        private val locationUtils: PlatformFeature,
        private val now: PlatformDate = PlatformDate()
) {

    companion object {
        private val maxDistance = Float.MAX_VALUE
    }

}
