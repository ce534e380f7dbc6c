/* Stand-in for the cocos2d-x engine's native game library "game": an empty shared library. */
