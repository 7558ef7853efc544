package ru.dalretra.mobile.domain.interactor.familyaccess;

import kotlin.coroutines.Continuation;

public interface FamilyAccessInteractor {
    Object inviteMember(FamilyUserVO user, Continuation continuation);

    Object loadMembers(Continuation continuation);

    /**
     * Members are removed by string id.
     */
    Object removeMember(String id, Continuation continuation);
}
