package team.anterra.player.store.analytics;

/** Sections of the app that analytics records. */
public enum AnalyticsEvent {
    channels, movies, collections, app, pages, webbrowser, settings
}
