package com.obtalio.core.engine.model

/** App-rule verdict kinds. */
enum class RuleKind { LIMIT, BLOCK }
