package ru.dalretra.mobile.domain.interactor.subscription.subscribelock

/**
 * The subscribe lock presenter, as the interactor holds it.
 */
interface SubscribeLockInteractorOutput
