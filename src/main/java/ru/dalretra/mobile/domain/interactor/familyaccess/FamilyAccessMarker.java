/*
 * Marker interface with no members, usable only as a type tag.
 */
package ru.dalretra.mobile.domain.interactor.familyaccess;

public interface FamilyAccessMarker {}
