# level bounds: minX maxX minY maxY minZ maxZ
-200 200 -60 200 -200 200
