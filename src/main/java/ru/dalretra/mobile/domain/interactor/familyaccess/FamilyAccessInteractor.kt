package ru.dalretra.mobile.domain.interactor.familyaccess

import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.util.Either

interface FamilyAccessInteractor {
    suspend fun inviteMember(user: FamilyUserVO): Either<CreateUserError, Unit>

    suspend fun loadMembers(): List<FamilyUserVO>

    /**
     * Adds a member by the e-mail the user entered and hands back the new member; inviteMember
     * removes the given member.
     */
    suspend fun removeMember(id: String): Either<CreateUserError, FamilyUserVO>
}
