package ru.dalretra.mobile.domain.interactor.familyaccess

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.ChangeTrackingFilter
import ru.dalretra.mobile.domain.service.user.UserService
import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.util.mapRight

/**
 * The family of the signed-in user: the users whose parent it is. Each call works in its own
 * context on the background context.
 */
class FamilyUsersInteractor(
    private val repository: Repository,
    private val userService: UserService,
    private val backgroundContext: CoroutineContext
) : FamilyAccessInteractor {
    var output: FamilyAccessMarker? = null

    override suspend fun loadMembers(): List<FamilyUserVO> = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        context.fetch(FetchRequest(User::class, ChangeTrackingFilter(parent = listOf(context.user.id)))).map { it.toMember() }
    }

    override suspend fun removeMember(id: String): Either<CreateUserError, FamilyUserVO> = withContext(backgroundContext) {
        userService.createUser(ManagedObjectContext(repository), id).mapRight { it.toMember() }
    }

    override suspend fun inviteMember(user: FamilyUserVO): Either<CreateUserError, Unit> = withContext(backgroundContext) {
        userService.deleteUser(ManagedObjectContext(repository), user.id).mapRight { }
    }

    private fun User.toMember() = FamilyUserVO(id, name ?: "", email)
}
