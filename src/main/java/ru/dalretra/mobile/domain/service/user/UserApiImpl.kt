package ru.dalretra.mobile.domain.service.user

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.dto.UserContract
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.infrastructure.network.ContentType
import ru.dalretra.mobile.infrastructure.network.HttpMethod
import ru.dalretra.mobile.infrastructure.network.HttpStatusCode
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.infrastructure.network.receive
import ru.dalretra.mobile.infrastructure.network.request
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.util.Either

/**
 * The users' side of the server: registers family (child) users under the signed-in user, sends a
 * user's removal with the next sync, and asks the server to delete an account.
 */
class UserApiImpl(
    private val dalreTraAPI: DalreTraAPI,
    private val httpClient: RequestExecutor,
    private val baseUrl: Lazy<String>,
) : UserDataSource {

    /**
     * Registers a user with the given login under the parent userId; the server's answer is
     * stored locally, and the new user's id is returned.
     */
    override fun loadUserByLogin(login: String, userId: String): Either<CreateUserError, String> =
        dalreTraAPI.registerChildUser(UserContract(email = login, parent = userId.toLong()))

    /**
     * Called once the user is removed locally: sends that change with a sync and returns the
     * signed-in user as the server has it afterwards.
     */
    override fun loadUser(id: String): Either<CreateUserError, User> =
        when (dalreTraAPI.sync()) {
            is Either.Left -> Either.Left(CreateUserError.ConnectionError())
            is Either.Right -> Either.Right(ManagedObjectContext(DalreTra.getAppComponent().getPluginRepository()).user)
        }

    /**
     * Asks the server to delete the account of the user with this id (what the deletion interactor
     * passes); the answer tells whether a renewable subscription is still running.
     */
    override suspend fun fetchUser(userId: String): UserDeletionResult {
        val response = httpClient.request("${baseUrl.value}/v8/user/delete/") {
            setMethod(HttpMethod.POST)
            setContentType(ContentType.ContentTypeConstants.json)
            setBody(buildJsonObject { put("id", JsonPrimitive(userId)) }.toString())
        }
        val text = response.receive<String>()
        if (response.statusCode != HttpStatusCode.OK) {
            throw IllegalStateException("unexpected response ${response.statusCode} $text")
        }
        return Json.decode(UserDeletionResult.serializer(), text)
    }
}
