package ru.dalretra.mobile;

public final class R {
    private R() {
    }
}
