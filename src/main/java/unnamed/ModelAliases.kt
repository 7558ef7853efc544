package unnamed

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext

// Other names under which the code uses the model's request and context.
typealias EntityQuery<T> = FetchRequest<T>
typealias AnalyticsUser = ManagedObjectContext
