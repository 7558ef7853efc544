package ru.dalretra.mobile.domain.service.specials

import ru.dalretra.mobile.data.repository.DalreTraAPI

/**
 * Special offers; asks the server through the API it is given.
 */
class SpecialsService(val source: DalreTraAPI)
