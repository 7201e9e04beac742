package app.pritanix.feature.conversations

/** 노트 미리보기에 쓰는 현재 경로와 이전 판들의 경로·리비전 ID. */
data class NotePreview(
    val currentPath: String?,
    val historyPaths: List<String>,
    val historyRevisionIds: List<String>,
)
