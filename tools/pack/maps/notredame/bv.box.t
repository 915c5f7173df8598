# level bounds: minX maxX minY maxY minZ maxZ. The octree splits the longest side and loops
# forever on a tie, so the side lengths (250, 130, 230) are kept off powers-of-two ratios.
-125 125 -10 120 -115 115
