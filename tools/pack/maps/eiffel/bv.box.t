# level bounds: minX maxX minY maxY minZ maxZ
-150 150 -10 100 -150 150
