package cn.obsavan.page.compose

/** Where an extension popup stands: idle, loading, shown, or with no dialog to show it in. */
sealed class LoadState {
    object IdleState : LoadState()
    object LoadingState : LoadState()
    object OpenedState : LoadState()
    object NoDialogState : LoadState()
}
