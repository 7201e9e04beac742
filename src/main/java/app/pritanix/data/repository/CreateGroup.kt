package app.pritanix.data.repository

import app.pritanix.data.remote.dto.CreateGroupRequestDto

internal class CreateGroup(
    private val dependencies: GroupRepositoryImpl,
    private val name: String,
) {
    suspend fun create() = dependencies.api.createGroup(
        CreateGroupRequestDto(name),
    ).toDomain()

}
