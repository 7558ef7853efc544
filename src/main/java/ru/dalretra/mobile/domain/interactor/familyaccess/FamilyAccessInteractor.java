package ru.dalretra.mobile.domain.interactor.familyaccess;

import java.util.List;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.data.error.CreateUserError;
import ru.dalretra.mobile.domain.model.entity.User;
import ru.dalretra.mobile.util.Either;

public interface FamilyAccessInteractor {
    Object removeMember(FamilyUserVO user, Continuation<? super Either<CreateUserError, User>> continuation);

    Object loadMembers(Continuation<? super List<FamilyUserVO>> continuation);

    /**
     * Members are invited by e-mail.
     */
    Object inviteMember(String email, Continuation<? super Either<CreateUserError, FamilyUserVO>> continuation);
}
