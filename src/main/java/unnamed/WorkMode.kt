package unnamed

/** Changement demandé à la main : l'image suivante, ou bannir l'actuelle puis passer à la suivante. */
enum class WorkMode { NEXT, BAN_AND_NEXT }
