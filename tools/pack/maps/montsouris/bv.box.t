# level bounds: minX maxX minY maxY minZ maxZ (side lengths not in power-of-two ratios, see SpatialIndex)
-125 125 -10 60 -115 115
