package torleza.usecase
