package app.presentation

/**
 * Makes and keeps the native presenters bound to JS view models (see [ViewModelRegistry]).
 */
interface PresenterFactory
