/*
 * Holds a family member's id, display name and optional email address.
 */
package ru.dalretra.mobile.domain.interactor.familyaccess

data class FamilyUserVO(val id: String, val name: String, val email: String?)
